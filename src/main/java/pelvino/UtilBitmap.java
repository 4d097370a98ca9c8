/*
 * A growable set of numbered on/off slots.
 */
package pelvino;

import java.util.BitSet;

public class UtilBitmap {

	private BitSet _bits;

	public UtilBitmap(int nSize) {
		_bits = new BitSet(nSize);
	}

	public void setSlot(int idxSlot, boolean bOn) {
		_bits.set(idxSlot, bOn);
	}

	// Set slots as zero padded numbers of nWidth digits, space separated
	public String getTxt(int nWidth) {
		StringBuilder sb = new StringBuilder();
		for (int idx = _bits.nextSetBit(0); idx >= 0; idx = _bits.nextSetBit(idx + 1)) {
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(UtilString.fixedInt(idx, nWidth));
		}
		return sb.toString();
	}
}
