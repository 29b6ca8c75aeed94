/*
 * Plays a looping sound alert for one of four severity levels on a background worker. A more
 * severe alert replaces the running one, while an equal or lesser request only renews the current
 * loop. Callers pass either an audio index (0 to 3) or a logging level, which translateLog2Audio
 * maps down to an index. Each index selects a sound resource and a repeat count from parallel
 * arrays. start, stop, setMute and setMinimumAlertLevel all lock on the shared supervisor while
 * touching its workers, and each AudioPlayer reads the outer arrays on each cycle, so changed
 * files or repeat counts apply at the next play.
 */
package au.jalrara.app.util;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Loggable;
import au.jalrara.app.util.containers.IndexedProperties;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioAlert extends Loggable {

	/**
	 * <b>public final static int <a href="AudioAlert.html#INDEX_INFORMATIONAL">INDEX_INFORMATIONAL</a></b>
	 *
	 */
	public final static int INDEX_INFORMATIONAL = 0;
	/**
	 * <b>public final static int <a href="AudioAlert.html#INDEX_WARNING">INDEX_WARNING</a></b>
	 *
	 */
	public final static int INDEX_WARNING = 1;
	/**
	 * <b>public final static int <a href="AudioAlert.html#INDEX_SIGNIFICANT">INDEX_SIGNIFICANT</a></b>
	 *
	 */
	public final static int INDEX_SIGNIFICANT = 1;
	/**
	 * <b>public final static int <a href="AudioAlert.html#INDEX_ERROR">INDEX_ERROR</a></b>
	 *
	 */
	public final static int INDEX_ERROR = 2;
	/**
	 * <b>public final static int <a href="AudioAlert.html#INDEX_FATAL">INDEX_FATAL</a></b>
	 *
	 */
	public final static int INDEX_FATAL = 3;
	/**
	 * Sound resource paths indexed by audio level 0 to 3, loaded through the application class
	 * loader at each play; setSoundFile replaces entries.
	 */
	private String[] audioFiles = { 
		"au/jalrara/app/sounds/default.wav", 
		"au/jalrara/app/sounds/default.wav", 
		"au/jalrara/app/sounds/default.wav", 
		"au/jalrara/app/sounds/default.wav" };
	/**
	 * How many times each level's sound plays before its player finishes: nextCycle admits a cycle
	 * while the count is below this value, so level 0 plays twice, and rewind resets the count so
	 * the loop starts over.
	 */
	private int[] audioRepeat = { 2, 5, 100, 10000000 };
	/**
	 * Holds the running AudioPlayer workers and is the lock for every method that inspects or
	 * changes them.
	 */
	private Supervisor supervisor = new Supervisor();
	/**
	 * Audio index below which start ignores requests; setMinimumAlertLevel also removes running
	 * players under it.
	 */
	private int minimumAlertLevel = INDEX_WARNING;
	private boolean mute = false;
	/**
	 * <b>public AudioAlert ( )</b><br/>
	 *
	 */
	public AudioAlert() {
		initialise();
	}
	/**
	 * Called by the constructor before any alert can start; empty here, for subclasses to
	 * override.
	 */
	protected void initialise() { }
	/**
	 * <b>public void setSounds ( <a href="../containers/IndexedProperties.html">IndexedProperties</a> map )</b><br/>
	 *
	 * @param map
	 *     <a href="../containers/IndexedProperties.html">IndexedProperties</a>
	 */
	public void setSounds(IndexedProperties map) {
		// Each key is converted to a log level with LogManager.convertLevel; only levels below
		// METRIC are passed on, and setSoundFile then maps those at or above PANIC to audio
		// indices.
		for (int i = 0; i < map.size(); i++) {
			String key = map.keyAt(i);
			int l = LogManager.convertLevel(key);
			if (l < METRIC) {
				setSoundFile(l, map.getProperty(key));
			}
		}
	}
	/**
	 * <b>public void start ( int level )</b><br/>
	 *
	 * @param level
	 *     int
	 */
	public void start(int level) {
		// Values at or above PANIC are logging levels and are mapped to an audio index; smaller
		// values are taken as an index already.
		if (level >= PANIC) {
			level = translateLog2Audio(level);
		}
		if (level < minimumAlertLevel) {
			return;
		}
		synchronized (supervisor) {
			boolean restart = true;
			Worker[] workers = supervisor.getWorkers();
			// An existing player at the same or a higher level is rewound so its repeat count
			// starts again, and no new player is made; for example, with a fatal alert (3)
			// playing, start(INDEX_WARNING) only rewinds the fatal player.
			for (int i = 0; workers != null && i < workers.length; i++) {
				AudioAlert.AudioPlayer player = (AudioAlert.AudioPlayer) workers[i];
				int playerLevel = player.getAlertLevel();
				if (playerLevel == level) {
					player.rewind();
					restart = false;
				}
				else if (playerLevel > level) {
					player.rewind();
					restart = false;
				}
			}
			// Only when no player runs, or every running one is less severe, are they all removed
			// and one player for the new level added with the current mute state.
			if (restart) {
				supervisor.removeAllWorkers();
				try {
					AudioAlert.AudioPlayer player = 
						new AudioAlert.AudioPlayer(level, mute);
					supervisor.addWorker(player);
				}
				catch (Exception e) { }
			}
		}
	}
	/**
	 * <b>public void stop ( )</b><br/>
	 *
	 */
	public void stop() {
		// Removing the players under the supervisor lock keeps a concurrent start from adding one
		// partway through.
		synchronized (supervisor) {
			supervisor.removeAllWorkers();
		}
	}
	/**
	 * <b>public void setSoundFile ( int level , String soundFile )</b><br/>
	 *
	 * @param level
	 *     int
	 * @param soundFile
	 *     String
	 */
	public void setSoundFile(int level, String soundFile) {
		if (level >= PANIC) {
			level = translateLog2Audio(level);
		}
		// After translation the index must be 0 to 3, as the array holds four entries; any other
		// value throws ArrayIndexOutOfBoundsException. A running player picks up the new file on
		// its next cycle.
		audioFiles[level] = soundFile;
	}
	/**
	 * <b>public void setSoundRepeat ( int level , int repeat )</b><br/>
	 *
	 * @param level
	 *     int
	 * @param repeat
	 *     int
	 */
	public void setSoundRepeat(int level, int repeat) {
		if (level >= PANIC) {
			level = translateLog2Audio(level);
		}
		// Same index range as setSoundFile; a running player checks the new count at its next
		// nextCycle call, so lowering it below the current cycle ends the loop after the current
		// play.
		audioRepeat[level] = repeat;
	}
	/**
	 * <b>public boolean isMute ( )</b><br/>
	 *
	 * @return boolean
	 */
	public boolean isMute() {
		return mute;
	}
	/**
	 * <b>public void setMute ( boolean mute )</b><br/>
	 *
	 * @param mute
	 *     boolean
	 */
	public void setMute(boolean mute) {
		// Stored for players made later and pushed to each running one, which then sleeps instead
		// of writing audio.
		this.mute = mute;
		synchronized (supervisor) {
			Worker[] workers = supervisor.getWorkers();
			for (int i = 0; workers != null && i < workers.length; i++) {
				AudioAlert.AudioPlayer player = (AudioAlert.AudioPlayer) workers[i];
				player.setMute(mute);
			}
		}
	}
	/**
	 * <b>public int getMinimumAlertLevel ( )</b><br/>
	 *
	 * @return int
	 */
	public int getMinimumAlertLevel() {
		return minimumAlertLevel;
	}
	/**
	 * <b>public void setMinimumAlertLevel ( int level )</b><br/>
	 *
	 * @param level
	 *     int
	 */
	public void setMinimumAlertLevel(int level) {
		if (level >= PANIC) {
			level = translateLog2Audio(level);
		}
		// Players below the new minimum are removed at once; those at or above it keep playing.
		this.minimumAlertLevel = level;
		synchronized (supervisor) {
			Worker[] workers = supervisor.getWorkers();
			for (int i = 0; workers != null && i < workers.length; i++) {
				AudioAlert.AudioPlayer player = (AudioAlert.AudioPlayer) workers[i];
				if (player.getAlertLevel() < minimumAlertLevel) {
					supervisor.removeWorker(player);
				}
			}
		}
	}
	/**
	 * Worker that plays one level's sound audioRepeat[level] times in its work method; abort,
	 * rewind and nextCycle are synchronized on the player, so the repeat counter and abort flag
	 * change atomically against each other.
	 */
	protected class AudioPlayer implements Worker {

		private boolean finished = false;
		private boolean aborted = false;
		/**
		 * Pause in milliseconds after each play, waited in 100 ms steps; at 0 no pause is made.
		 */
		private long delay = 0;
		private int level;
		/**
		 * Volatile because setMute is called from other threads while work reads it in its
		 * playback loop.
		 */
		private volatile boolean mute = false;
		private int cycle = 0;
		public AudioPlayer(int level, boolean mute) throws UnsupportedAudioFileException, IOException, LineUnavailableException {
			this.level = level;
			this.mute = mute;
		}
		public void work(int workerId) {
		    try {
		        byte[] buf = new byte[4096];
		        finished = false;
		        // Each cycle opens a fresh stream and line from the resource at audioFiles[level],
		        // so an updated path takes effect on the next cycle.
		        while (!aborted && nextCycle()) {
					AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(ApplicationManager.getClassLoader().getResourceAsStream(audioFiles[level]));
					AudioFormat audioFormat = audioInputStream.getFormat();
					DataLine.Info dataLineInfo = new DataLine.Info(SourceDataLine.class, audioFormat);
					SourceDataLine sourceDataLine = (SourceDataLine) AudioSystem.getLine(dataLineInfo);
		            sourceDataLine.open(audioFormat);
					sourceDataLine.start();
					int cnt;
					// Audio is copied in 4096-byte chunks, and abort is checked between chunks, so
					// playback stops after the current chunk.
					while ((cnt = audioInputStream.read(buf, 0, buf.length)) != -1 && !aborted) {
						// When muted, the chunk is read and dropped after a 100 ms sleep, so the
						// loop keeps advancing through the sound silently and still notices abort.
						if (mute) {
							Thread.sleep(100);
						}
						else if(cnt > 0){
							sourceDataLine.write(buf, 0, cnt);
						}
					}
					// drain waits until the written audio has played before the line is closed.
					sourceDataLine.drain();
					sourceDataLine.close();
					audioInputStream.close();
					for (int i = 0; !aborted && i < (delay / 100); i++) {
						Thread.sleep(100);
					}
				}
		    }
		    catch(Exception e) {
		    	System.out.println(e.getMessage());
		    }
			finished = true;
		}
		synchronized public void abort() {
			aborted = true;
		}
		synchronized public int getWorkState() {
			// Abort takes precedence, so an aborted player reports ABORTED even after its loop has
			// ended.
			if (aborted) {
				return ABORTED;
			}
			if (finished) {
				return FINISHED;
			}
			return IN_PROGRESS;
		}
		public boolean isInProgress() {
			return !hasFinished();
		}
		public boolean hasFinished() {
			if (finished || aborted) {
				return true;
			}
			return false;
		}
		synchronized public void rewind() {
			cycle = 0;
		}
		synchronized private boolean nextCycle() {
			// Post-increment means the check uses the count before this cycle: with a repeat of 5,
			// calls 1 to 5 return true and the sixth returns false.
			return cycle++ < audioRepeat[level];
		}
		public int getAlertLevel() {
			return level;
		}
		public void setMute(boolean mute) {
			this.mute = mute;
		}
	}												// AudioPlayer
	/**
	 * <b>public static void main ( String[] args )</b><br/>
	 *
	 * @param args
	 *     String[] 
	 * @exception Exception
	 */
	public static void main(String[] args) throws Exception {
		// Demonstration run stepping through the levels with pauses so each can be heard, then
		// toggling mute, changing a sound and raising the minimum level before exiting the JVM.
		AudioAlert alert = new AudioAlert();
		alert.setMinimumAlertLevel(INDEX_INFORMATIONAL);
		System.out.println("Info alert");
		alert.start(INDEX_INFORMATIONAL);
		Thread.sleep(5000);
		System.out.println("Warning alert");
		alert.start(INDEX_WARNING);
		Thread.sleep(5000);
		System.out.println("Error alert");
		alert.start(INDEX_ERROR);
		Thread.sleep(5000);
		System.out.println("Fatal alert");
		alert.start(INDEX_FATAL);
		Thread.sleep(5000);
		System.out.println("Attempt to override Fatal alert with Warning alert (should fail)");
		alert.start(INDEX_WARNING);
		Thread.sleep(5000);
		System.out.println("Restart with error");
		alert.stop();
		Thread.sleep(1000);
		alert.start(ERROR);
		Thread.sleep(5000);
		System.out.println("Turn off sound");
		alert.setMute(true);
		Thread.sleep(2000);
		System.out.println("Turn on sound");
		alert.setMute(false);
		Thread.sleep(2000);
		System.out.println("Change error sound file");
		alert.setSoundFile(ERROR, "csiro/dmpl/sounds/foghorn.wav");
		Thread.sleep(5000);
		System.out.println("Raise minimum alert level to Error (should stop alert)");
		alert.setMinimumAlertLevel(FATAL);
		Thread.sleep(5000);
		System.out.println("stop");
		alert.stop();
		Thread.sleep(1000);
		System.out.println("exit");
		System.exit(0);
	}
	/**
	 * <b>public static int translateLog2Audio ( int l )</b><br/>
	 *
	 * @param l
	 *     int
	 * @return int
	 */
	public static int translateLog2Audio(int l) {
		// PANIC and FATAL share the top index; any value without a case falls to
		// INDEX_INFORMATIONAL.
		switch (l) {
			case PANIC:
			case FATAL:
				return INDEX_FATAL;
			case ERROR:
				return INDEX_ERROR;
			case WARN:
				return INDEX_WARNING;
		}
		return INDEX_INFORMATIONAL;
	}
}
