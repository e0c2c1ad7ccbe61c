package jalrelio;

import java.io.Serializable;
import java.util.Vector;

/**
 * A chord as a root note plus two degree bitmasks: chord tones, and the wider set of scale tones
 * used when improvising.
 */
public class Chord implements Serializable {
	
	/**
	 * Each flag is 1 shifted by its semitone distance above the root: FLAT9 = 1<<1, ADD12 = 1<<7,
	 * MAJ7 = 1<<11. Bit 0 is unused because the root is always implied.
	 */
	public static int FLAT9 = 2;
	public static int ADD9 = 4;
	public static int MIN3 = 8;
	public static int MAJ3 = 16;
	public static int ADD11 = 32;
	public static int SHARP11 = 64;
	public static int ADD12 = 128;
	public static int MIN13 = 256;
	public static int MAJ13 = 512;
	public static int MIN7 = 1024;
	public static int MAJ7 = 2048;
	
	//Name, over-name
	//COMPAT: never change an existing entry - add to the end only !!
	static String [][] KchordNames = {
		{"Major","","maj"},
		{"Minor","m","min"},
		{"Minor seventh","m7","min7"},
		{"Major seventh","maj7","^"},
		{"Seventh","7"},
		{"Half dim","/","h"},
		{"Altered","alt"},
		{"Diminished", "o","dim"},
	};
		
	//Main degrees (to use as chord), scale degrees (to use for available notes during an improvisation on the chord), notes should be base range
	//COMPAT: never change an existing entry - add to the end only !!
	static int [][] KchordNotes = {
		{MAJ3+ADD12, 
			ADD9+MAJ3+ADD12+MAJ13+MAJ7},
		{MIN3+ADD12, 
			ADD9+MIN3+ADD12+MIN13+MAJ13+MIN7+MAJ7},
		{MIN3+ADD12+MIN7, 
			ADD9+MIN3+ADD11+ADD12+MAJ13+MIN7},
		{MAJ3+ADD12+MAJ7, 
			ADD9+MAJ3+ADD11+SHARP11+ADD12+MAJ13+MAJ7},
		{MAJ3+SHARP11+MIN7, 
			ADD9+MAJ3+SHARP11+ADD12+MAJ13+MIN7},
		{MIN3+SHARP11+MIN7, 
			FLAT9+MIN3+ADD11+SHARP11+MIN13+MIN7},
		{MAJ3+MIN13+MIN7, 
			FLAT9+MIN3+MAJ3+SHARP11+MIN13+MIN7},
		{MIN3+SHARP11+MAJ13, 
			ADD9+MIN3+ADD11+SHARP11+MIN13+MAJ13},
		};
		
	/** Return the table of all chord names */
	public static String[][] getAllChordNames() {
		// Returns the shared table itself, so changes to it affect every later chord lookup.
		return KchordNames;
	}
	/** Return the table of all chord and scale degrees */
	public static int[][] getAllChordNotes() {
		return KchordNotes;
	}
	
	/**
	 * These are row indexes into both tables and must match their row order.
	 */
	public static final int TYPE_MINOR = 1;
	public static final int TYPE_MINOR_SEVENTH = 2;
	public static final int TYPE_MAJOR_SEVENTH = 3;
	public static final int TYPE_SEVENTH = 4;
	public static final int TYPE_HALF_DIMINISHED = 5;
	public static final int TYPE_ALTERED = 6;
	public static final int TYPE_DIMINISHED = 7;
	public static final int TYPE_MAJOR = 0;
	
	public Chord() { }
	
	/**
	 * Types are matched by symbol prefix from the last row down. Major's empty symbol is a prefix
	 * of everything, so an otherwise unmatched symbol becomes Major.
	 */
	public Chord(int keyNote, String symbol) {
		this.keyNote = keyNote;
		this.typeName = symbol;
		for (int i=getAllChordNames().length-1; i>=0; i--) {
			if (symbol.startsWith(getAllChordNames()[i][1])) {
				typeIndex = i;
				break;
			}
		}
		if (typeIndex == -1)
			throw new IllegalArgumentException("Unrecognised chord symbol: "+symbol);
		// This replaces the given symbol with the table's symbol for the type.
		initAsType(typeIndex);
	}
	
	void initAsType(int type) {
		typeIndex = type;
		chordDegrees = getAllChordNotes()[typeIndex][0];
		scaleDegrees = getAllChordNotes()[typeIndex][1];
		typeName = getAllChordNames()[typeIndex][1];
		longName = getAllChordNames()[typeIndex][0];
	}
	
	/** Create a chord from a symbol, such as Cmaj7 */
	public Chord(String chordSymbol) {
		typeName = "";
		typeIndex = 0;
		
		getAllChordNames();
		boolean found = false;
		// Rows are searched last to first, and each row's aliases in order. The first alias that
		// ends the symbol and leaves a note name is stripped, e.g. "Dm" gives D, Minor, and "Dm7"
		// passes over Seventh's "7" (leaving "Dm") to Minor seventh's "m7".
		for (int i=getAllChordNames().length-1; i>=0; i--) {
			for (int j=0; j<getAllChordNames()[i].length; j++) {
				String test = getAllChordNames()[i][j];
				if (chordSymbol.endsWith(test) && Note.value(
						chordSymbol.substring(0, chordSymbol.length() - test.length())) != -1) {
					chordSymbol = chordSymbol.substring(0,
						chordSymbol.length() - test.length());
					typeName = test;
					typeIndex = i;
					found = true;
					break;
				}
			}
			if (found)
				break;
		}
		// A result of -1 means the remaining text is not a note name.
		keyNote = Note.value(chordSymbol);
		if (keyNote == -1)
			throw new IllegalArgumentException("Unrecognised chord symbol: "+chordSymbol);
		// The matched alias is replaced by the canonical symbol, so "Dmin" is stored as "m".
		initAsType(typeIndex);
	}
	
	/** Return true if the given chord is equivalent to this chord */
	public boolean equals(Chord otherChord) {
		// Compares canonical symbols, so "Dmin" equals "Dm". This overloads rather than overrides
		// Object.equals, so collections do not call it.
		return getSymbol().equals(otherChord.getSymbol());
	}
	
	/** The key */
	public int keyNote = -1;
	
	/** Chord degrees */
	public int chordDegrees = 0;
	
	/** Notes in scale may be more than those in chord */
	public int scaleDegrees;
	
	public int typeIndex = -1;

	public String typeName = "";
	public String longName = "";
	
	public String getSymbol() {
		return Note.name(keyNote) + typeName;
	}
	
	//=========================================
	//			Notes
	//=========================================
	
	/** Return an int array of all the notes in this chord */
	public int [] getChordNotes() {
		// Offsets are added to keyNote without wrapping, so notes can lie up to 11 above it.
		int [] p = listNotesIn(chordDegrees);
		for (int i=0; i<p.length; i++)
			p[i] += keyNote;
		return p;
	}
	
	/** Return an int array of all the notes in this scale */
	public int [] getScaleNotes() {
		int [] p = listNotesIn(scaleDegrees);
		for (int i=0; i<p.length; i++)
			p[i] += keyNote;
		return p;
	}
	
	/** Return true if the chord contains this absolute note */
	public boolean chordContains(int note) {
		// Position 0 is the root, which has no flag bit and always counts as present.
		int relativePos = Note.toBaseRange(note - keyNote);		
		if (relativePos == 0)
			return true;
		return chordContains(chordDegrees, 1 << relativePos);
	}
	/** Return true if the scale contains this absolute note */
	public boolean scaleContains(int note) {
		int relativePos = Note.toBaseRange(note - keyNote);		
		if (relativePos == 0)
			return true;
		return chordContains(scaleDegrees, 1 << relativePos);
	}

	/**
	 * Returns semitone offsets from the root, with 0 first, then the set flags above bit 0
	 * ascending. MIN3+ADD12+MIN7 gives {0,3,7,10}, with or without bit 0 set.
	 */
	final int [] listNotesIn(int chord) {
		Vector v = new Vector();
		for (int i=1; i<12; i++) {
			int j = 1 << i;
			if (chordContains(chord, j))
				v.add(new Integer(i));
		}
		
		int [] e = new int[v.size() + 1];
		e[0] = 0; // make sure root is in there
		for (int i=0; i<v.size(); i++)
			e[i+1] = ((Integer) v.get(i)).intValue();
		return e;
	}
	
	final boolean chordContains(int degrees, int mask) {
		if ((degrees & mask) > 0)
			return true;
		return false;
	}

}
