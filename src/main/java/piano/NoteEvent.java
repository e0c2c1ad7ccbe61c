package piano;

//
// Keyboard note event encapsulated in an object.
//

public class NoteEvent
{
	int note;
	boolean on;
	int vel;
	long createTime;
	public NoteEvent(int note, boolean on, int vel) {
		this.note = note;
		this.on = on;
		this.vel = vel;
		// Wall-clock time in milliseconds, taken when the event is built.
		createTime = System.currentTimeMillis();
	}
}
