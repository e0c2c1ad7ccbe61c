/*
 * Lets a window start, pause, stop and seek a player and read its progress.
 */
package jalrelio;

/**
 * Interface for controlling player object
 */

public interface PlayControl {
	void start();

	void stop();

	void pause();

	boolean isPlaying();

	boolean isRunning();

	double getProgress();

	void waitTillFinished() throws InterruptedException;

	void setProgress(double progress);
}
