/*
 * Shared integer constants: small codes for alignment, scaling, text direction and state mode,
 * plus fixed arrays of numeric identifiers grouped under the names view base, margin, padding,
 * text, layout, frame, icon, border and inset. Codes repeat across groups, so ALIGN_START,
 * DIRECTION_LTR and MODE_DEFAULT are all 0 and a code means something only within its group.
 */
package app.attrs;

public abstract class AttrIds {
	public final static int ALIGN_START = 0;
	public final static int ALIGN_CENTER = 1;
	public final static int ALIGN_END = 2;
	public final static int SCALE_FIT = 3;
	public final static int SCALE_FILL = 4;
	public final static int SCALE_NONE = 5;
	public final static int DIRECTION_LTR = 0;
	public final static int DIRECTION_RTL = 1;
	public final static int MODE_DEFAULT = 0;
	public final static int MODE_SELECTED = 1;
	public final static int MODE_PRESSED = 2;
	public final static int MODE_DISABLED = 3;
	public final static int[] ATTRS_VIEW_BASE = new int[] {
		16843036,
		16843156,
		16843157,
		16843158,
		16843532,
		16843533
	};
	public final static int[] ATTRS_MARGIN = new int[] {
		16842960,
		16843161
	};
	public final static int[] ATTRS_PADDING = new int[] {
		16843161,
		16843849,
		16843850,
		16843851
	};
	public final static int[] ATTRS_TEXT = new int[] {
		16843173,
		16843551,
		2130903084
	};
	public final static int[] ATTRS_LAYOUT = new int[] {
		2130903174,
		2130903175,
		2130903176,
		2130903177,
		2130903178,
		2130903179,
		2130903180
	};
	public final static int[] ATTRS_FRAME = new int[] {
		16844082,
		16844083,
		16844095,
		16844143,
		16844144,
		2130903172,
		2130903181,
		2130903182,
		2130903183,
		2130903329
	};
	public final static int[] ATTRS_ICON = new int[] {
		16843165,
		16843166,
		16843169,
		16843170,
		16843171,
		16843172,
		16843265,
		16843275,
		16844048,
		16844049,
		16844050,
		16844051
	};
	public final static int[] ATTRS_BORDER = new int[] {
		16843173,
		16844052
	};
	/**
	 * Same six values in the same order as ATTRS_VIEW_BASE.
	 */
	public final static int[] ATTRS_BASE_COPY = new int[] {
		16843036,
		16843156,
		16843157,
		16843158,
		16843532,
		16843533
	};
	/**
	 * Its single value also appears in ATTRS_MARGIN and ATTRS_PADDING.
	 */
	public final static int[] ATTRS_INSET = new int[] {
		16843161
	};
}
