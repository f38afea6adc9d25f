/*
 * Holds the game's settings and progress as public fields and saves them in the "LonelyFairy"
 * record store. save writes the sound and music flags as one-byte records 1 and 2. When asked, it
 * also writes every other saved field, packed by serialize, as record 3. needsAdd is set in save
 * from the record count; with it set, writeRecord appends each record that the store does not
 * hold yet and overwrites the others by ID, so the three writes must stay in this order. Any
 * reader of record 3 has to take fields in serialize's exact order and types.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

class GameSettingsStore{

	public int score=0;
	public boolean musicOff,soundOff,paused,gameInProgress;
	public int stage;

	public int level;
	public int lives,fairies;
	public int fairyY;
	public int flyTimer;
	public int fairyX;


	public int bestScore;
	public int jumpHeight;


	public int energy;
	public int shield;
	public int magnet;
	public int ammo;


	public int unlockedLevel;
	public int lastLevel;
	public int difficulty;


	public int bombs;
	public int speedBoost;
	public int combo;

	public int timeLeft;
	public int maxCombo;
	/**
	 * Exactly two entries are written, because serialize loops to a fixed 2 rather than to the
	 * array length.
	 */
	public int[] bestTimes = new int[2];

	public int tokens;
	public int keys;
	public int checkpoint;

	public int starCount;
	public int xpPoints;
	public int rank;
	public int trophies;
	public int medals;


	public int distance;
	public int altitude;
	public int depth;

	public boolean firstRun;
	public boolean fullscreen;
	public boolean soundEffectsOn;
	public boolean falling;
	public boolean doubleJump;
	public boolean autoFire;
	public boolean invertedControls;

	public boolean cheatsOn;
	public boolean nightMode;
	public boolean shieldOn;
	public boolean infiniteAmmo;
	public boolean slowMotion;
	public boolean godMode;
	public boolean rapidFire;
	public boolean trailEnabled;
	public boolean glowEnabled;

	public boolean compassOn;
	public boolean mapVisible;
	public boolean rankedMode;
	public boolean tipsOn;
	public boolean animations;
	public boolean autoSave;
	public boolean hardMode;
	public boolean menuOpen;
	public boolean vibrateOn;
	public boolean gameWon;
	public boolean gameLost;
	public boolean levelComplete;

	// not saved
	public boolean tempFlag;
	public boolean transientFlag;
	public boolean diving;
	public boolean climbing;
	public boolean cloudFrame;
	public boolean fireHit;
	public int dragostripX;
	public int dragonX;
	public int bird1X;
	public int bird1Y;


    /**
     * Produces 35 ints of 4 bytes and 30 booleans of 1 byte each through DataOutputStream, 170
     * bytes in all. The order differs from the declaration order in places: gameInProgress comes
     * before paused, and fairyY before fairies. soundOff and musicOff are left out because they
     * have their own records. If an exception occurs, the method returns null.
     */
    private byte[] serialize(){
    	
		byte[] data=null;
    	ByteArrayOutputStream  baos=null;
		DataOutputStream dos=null;

		try{
        	baos=new ByteArrayOutputStream();
        	dos=new DataOutputStream(baos);
        	
        	
        	dos.writeInt(score);
        	dos.writeBoolean(gameInProgress);
			dos.writeBoolean(paused);
        	dos.writeInt(level);
		    
		    dos.writeInt(lives);
			dos.writeInt(fairyY);
			dos.writeInt(fairies);
			dos.writeInt(stage);
			dos.writeInt(flyTimer);
			dos.writeInt(fairyX);
			dos.writeInt(bestScore);
           
			dos.writeInt(jumpHeight);
			
			dos.writeInt(energy);
			dos.writeInt(shield);
			dos.writeInt(magnet);
			dos.writeInt(ammo);
			
			dos.writeInt(unlockedLevel);
			dos.writeInt(lastLevel);
			dos.writeInt(difficulty);
			
			dos.writeInt(bombs);
			dos.writeInt(speedBoost);
			dos.writeInt(combo);
			for (int i = 0; i < 2; i++) {
				dos.writeInt(bestTimes[i]);

			}
			
			
			dos.writeInt(tokens);
			dos.writeInt(keys);
			dos.writeInt(checkpoint);
			
			dos.writeInt(starCount);
			dos.writeInt(xpPoints);
			dos.writeInt(rank);
			dos.writeInt(trophies);
			dos.writeInt(medals);
			
			dos.writeInt(timeLeft);
			dos.writeInt(distance);
			dos.writeInt(altitude);
			dos.writeInt(depth);
			dos.writeInt(maxCombo);
			
			dos.writeBoolean(firstRun);
			dos.writeBoolean(fullscreen);
			dos.writeBoolean(soundEffectsOn);
			dos.writeBoolean(falling);
			dos.writeBoolean(doubleJump);
			dos.writeBoolean(autoFire);
			dos.writeBoolean(invertedControls);
			dos.writeBoolean(cheatsOn);
			dos.writeBoolean(nightMode);
			dos.writeBoolean(shieldOn);
			dos.writeBoolean(infiniteAmmo);
			dos.writeBoolean(slowMotion);
			dos.writeBoolean(godMode);
			dos.writeBoolean(rapidFire);
			dos.writeBoolean(trailEnabled);
			dos.writeBoolean(glowEnabled);
			dos.writeBoolean(compassOn);
			dos.writeBoolean(mapVisible);
			dos.writeBoolean(rankedMode);
			dos.writeBoolean(tipsOn);
			dos.writeBoolean(animations);
			dos.writeBoolean(autoSave);
			dos.writeBoolean(hardMode);
			dos.writeBoolean(menuOpen);
			dos.writeBoolean(vibrateOn);
			dos.writeBoolean(gameWon);
			dos.writeBoolean(gameLost);
			dos.writeBoolean(levelComplete);
			data=baos.toByteArray();
		 }
		catch(Exception e){}
		finally{try{dos.close();}catch(Exception e){}   try{baos.close();}catch(Exception e){}  }
		return data;
	}  
	
	
	

	/**
	 * Shared between save and writeRecord: true when the store held fewer than 3 records at the
	 * start of this save.
	 */
	private boolean needsAdd ;

	/**
	 * A record that the store does not hold yet is appended. addRecord hands out IDs 1, 2 and 3
	 * in call order, which is what lets later saves overwrite those records by number.
	 */
	private void writeRecord(RecordStore rs, byte[] data, int recordId) {
        try {

        	if(needsAdd && recordId > rs.getNumRecords()){ 
        		rs.addRecord(data,0,data.length);
        	}
        	else {
        		rs.setRecord(recordId, data, 0, data.length);
        	}
		}
		catch(RecordStoreNotFoundException e) {}
		catch(Exception e) {}
	}
	
	public final void save(boolean saveAll) {
        
                byte[] flag= new byte[1];

		try {
			
			// Passing true creates the store on the first save.
			RecordStore rs = RecordStore.openRecordStore("LonelyFairy", true);
			
			int size=rs.getNumRecords();
			// Fewer than 3 records means the writes to the missing ones append.
			if(size < 3) {
				needsAdd= true ;
			} else {
				needsAdd= false; 
			}

			// The flag is stored inverted: 0 when sound is off and 1 when it is on. Record 2 uses
			// the same encoding for music.
			if(soundOff) { 
				flag[0]=(byte)0x00;
				}
				else {
				flag[0]=(byte)0x01;
				}
			
			writeRecord(rs, flag, 1);
			
			
			if(musicOff){
				flag[0]=(byte)0x00;
			}
			else {
				flag[0]=(byte)0x01;
			}
						
			writeRecord(rs, flag, 2);
			
			    // A settings-only save leaves record 3 as it was.
			    if(saveAll) {
			    	writeRecord(rs, serialize(), 3);
			    }

				  // Errors from opening or writing are caught and dropped, so save reports nothing
				  // to its caller.
				  rs.closeRecordStore();				
			}
                  
		
		catch(Exception e) {
		}
				
	}



	
}
