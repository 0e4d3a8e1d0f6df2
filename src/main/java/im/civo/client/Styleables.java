package im.civo.client;

/**
 * The styleable attribute sets the custom views read.
 */
public class Styleables {
	/** Index 0 is the largest text width, a dimension. */
	public static final int[] AutoSizeTextView = R.styleable.AutoSizeTextView;
}
