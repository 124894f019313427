package br.com.zenlato.smartTruco.model;

/**
 * This class represents the profile of the current logged player
 * |Keep only one instance of this class | Singleton
 */
public class MyPlayerProfile extends PlayerProfile {

	/**
	 * This is the singleton instance of the MyPlayerProfile class
	 */
	private static MyPlayerProfile sInstance = null;
	
	/**
	 * This is the Google+ profile of the player
	 */
	private String mGooglePlusProfile = "";
	/***
	 * The URL for the googlePlus photo
	 */
	private String mPhotoUrl = "";
	
	/**
	 * Value: set if the User class is correctly connected
	 */
	private boolean mIsLogged;
	
	/**
	 * This is the E-Mail of the current User
	 */
	private String mEmail = "";

	/**
	 * Says the position of the current player in the rankings
	 */
	private long mRanking;

    /**
     * The current points in the match
     */
    private int mMatchPoints;
	
	protected MyPlayerProfile(String name, String photoUrl, String googleProfileId, String email){
		super(name);
		
		// This check runs after super(name), so the superclass receives a null name before the
		// exception is thrown.
		if(name == null){
			throw new IllegalArgumentException("Player name cannot be null");
		}
		
		setName(name);
		this.mPhotoUrl = photoUrl;
		this.mGooglePlusProfile = googleProfileId;
		this.mEmail = email;
		this.mIsLogged = false;
	}
	
	/**
	 * The default profile has empty strings in every field and starts logged out.
	 */
	protected MyPlayerProfile(){
		this("", "", "", "");
	}
	
	/**
	 * Lazy creation without synchronization, so it should only be called from one thread.
	 */
	public static MyPlayerProfile getInstance(){
		if(sInstance == null)
			sInstance = new MyPlayerProfile();
		
		return sInstance;
	}
	
	/**
	 * Replaces the shared instance; references to the previous instance keep the old data.
	 */
	public static MyPlayerProfile getNewInstance(){
		sInstance = new MyPlayerProfile();
		
		return sInstance;
	}
	
	@Override
	public String getPhotoUrl(){
		return mPhotoUrl;
	}

	@Override
	public void setPhotoUrl(String photoUrl){
		mPhotoUrl = photoUrl;
		super.setPhotoUrl(photoUrl);
	}

	@Override
	public void setRanking(long ranking){
		mRanking = ranking;
	}

	@Override
	public long getRanking(){
		return mRanking;
	}
			
	public String getGooglePlusProfile() {
		return mGooglePlusProfile;
	}
	
	public void setGooglePlusProfile(String profile) {
		mGooglePlusProfile = profile;
	}

	public String getEmail(){
		return mEmail;
	}
	
	public void setEmail(String email){
		mEmail = email;
	}
	
	public void setIsLogged(boolean isLogged){
		this.mIsLogged = isLogged;
	}
	
	public boolean isLogged(){
		return this.mIsLogged;
	}
	
	/**
	 * Only clears the shared reference; the next getInstance creates a new empty profile.
	 */
	public void logout(){
		sInstance = null;
	}

    public int getMatchPoints() {
        return mMatchPoints;
    }

    public void setMatchPoints(int mMatchPoints) {
        this.mMatchPoints = mMatchPoints;
    }
}
