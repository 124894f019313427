package br.com.zenlato.smartTruco.model;

import android.graphics.drawable.Drawable;

/**
 * Model class of an enemy AI player
 *
 */
public class EnemyAI {

	private String mName;
	private Drawable mPhoto;
	private int mPhotoId;
	private Gender mGender;

	public EnemyAI(String name, Drawable photo, int photoId, Gender gender){
		this.mName= name;
		this.mPhoto = photo;
		this.mPhotoId = photoId;
		this.mGender = gender;
	}
	
	public String getName(){
		return this.mName;
	}

	public Drawable getPhoto(){
		return this.mPhoto;
	}
	
	public int getPhotoId(){
		return mPhotoId;
	}

	public Gender getGender(){
		return this.mGender;
	}
	
	/**
	 * Two enemies are equal if they share the name, or both the photo id and the gender
	 */
	@Override
	public boolean equals(Object obj) {
		boolean same = false;
		if(obj instanceof EnemyAI){
			EnemyAI otherEnemy = (EnemyAI)obj;
			// Throws if this enemy's name is null. A matching photo id together with a matching
			// gender also counts as equal, even when the names differ.
			if(mName.equals(otherEnemy.getName())){
				same = true;
			}else if(mPhotoId == otherEnemy.getPhotoId() && mGender == otherEnemy.getGender()){
				same = true;
			}
		}
		return same;
	}

	public enum Gender {
		MALE,
		FEMALE;
	}

}
