/*
 * Receives NoteEvent objects through two callbacks, noteOn and noteOff.
 */
package piano;

public interface NoteListener
{
	public void noteOn(NoteEvent n);
	public void noteOff(NoteEvent n);
}
