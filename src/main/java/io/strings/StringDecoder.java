package io.strings;

public class StringDecoder {
	
	
	private static final String[] charData = {        
        ""
    };
    private static final String[] indexData = {
        ""
    };
    // One block of zero offsets: every index the code reads (up to 118) starts and ends at 0, so
    // it reads as an empty string.
    private static final String[] offsetData = {
        new String(new char[2 * 4096])
    };
    
    // Start and end offsets are each stored as two chars (low half, high half) in offsetData;
    // every position in between is looked up in indexData, which points into charData.
    public static String decodeString(final int n) {
        final int n2 = n / 4096;
        final int n3 = n % 4096;
        final int n4 = n + 1;
        final int n5 = n4 / 4096;
        final int n6 = n4 % 4096;
        final String s = offsetData[n2];
        final String s2 = offsetData[n5];
        final int n7 = n3 * 2;
        final int n8 = (s.charAt(n7) & '\uffff') | (s.charAt(n7 + 1) & '\uffff') << 16;
        final int n9 = n6 * 2;
        final char[] value = new char[(s2.charAt(n9) | s2.charAt(n9 + 1) << 16) - n8];
        for (int i = 0; i < value.length; ++i) {
            final int n10 = n8 + i;
            final int n11 = n10 / 8192;
            final int n12 = n10 % 8192;
            final int n13 = indexData[n11].charAt(n12) & '\uffff';
            final int n14 = n13 / 8192;
            final int n15 = n13 % 8192;
            value[i] = charData[n14].charAt(n15);
        }
        return new String(value);
    }

}
