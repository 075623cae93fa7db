/*
 * An immutable holder for one cue's text, which only the constructor sets.
 */
package media.cue;

/**
 * A piece of timed text handed out by a CueTimeline.
 */
public class Cue {

    public final CharSequence text;

    public Cue(final CharSequence text) {
        this.text = text;
    }
}
