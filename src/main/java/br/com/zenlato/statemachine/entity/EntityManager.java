/*
 * Lazily created map from entity id to BaseEntity. The map is static but replaced with an empty
 * one whenever the constructor runs, so the first getInstance after destroyInstance starts with no
 * entities.
 */
package br.com.zenlato.statemachine.entity;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class EntityManager {
	
	private static EntityManager sInstance = null;
	
	private static ConcurrentHashMap<Integer, BaseEntity> mEntityMap;
	
	private EntityManager() {
		mEntityMap = new ConcurrentHashMap<Integer, BaseEntity>();
	}
	
	public synchronized static EntityManager getInstance() {
		
		if (sInstance == null) {
			sInstance = new EntityManager();
		}
		
		return sInstance;
	}
	
	public static void destroyInstance() {
		sInstance = null;
	}
	
	public Collection<BaseEntity> getEntities() {
		// A live view of the map: later changes show through, and iterating it does not throw on
		// concurrent updates.
		return mEntityMap.values();
	}
	
	public void registerEntity(BaseEntity entity) {
		mEntityMap.put(entity.getEntityId(), entity);
	}

	public BaseEntity getEntityById(int id) {
		// Returns null for an unknown id.
		return mEntityMap.get(id);
	}
	
	public void removeEntity(int id){
		BaseEntity bEntity = mEntityMap.get(id);
		if(bEntity != null){
			mEntityMap.remove(id);
		}
	}
}
