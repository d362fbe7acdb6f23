/*
 * Compares two byte buffers over their first size bytes. Callers can limit the comparison to
 * included positions and skip excluded ones. include and exclude fill two lazily created position
 * sets, and bufferEquals uses them to decide which differing bytes count. end and pos are only
 * stored for callers and play no part in the comparison.
 */
package com.norrezo.ftp.burn;

import java.util.HashSet;
import java.util.Set;

public class BurnStamp {

    private boolean end;

    private int pos;

    private int size;
    
    /**
     * Null means every position is included; after any include call, only the listed positions are
     * compared.
     */
    private Set<Integer> inPos;
    
    private Set<Integer> exPos;

    public BurnStamp(boolean end, int pos, int size) {
        this.end = end;
        this.pos = pos;
        this.size = size;
    }

    public boolean isEnd() {
        return end;
    }

    public int getPos() {
        return pos;
    }
    
    public int getSize() {
        return size;
    }
    
    public void include(int pos){
        if (inPos == null)
            inPos = new HashSet<Integer>();
        inPos.add(pos);
    }
    
    public void include(int pos, int len) {
        if (inPos == null)
            inPos = new HashSet<Integer>();
        // Adds pos through pos+len-1. A len of zero or less adds nothing, yet the set is still
        // created, so isInclude then returns false everywhere and no difference counts.
        for (int i = pos; i < len + pos; i++)
            inPos.add(i);
    }
    
    public boolean isInclude(int pos){
        if (inPos != null) {
            if (!inPos.contains(pos))
                return false;
        }
        return true;
    }
    
    public void exclude(int pos){
        if (exPos == null)
            exPos = new HashSet<Integer>();
        exPos.add(pos);
    }
    
    public void exclude(int pos, int len) {
        if (exPos == null)
            exPos = new HashSet<Integer>();
        for (int i = pos; i < len + pos; i++)
            exPos.add(i);
    }
    
    /**
     * Exclusion overrides inclusion in bufferEquals.
     */
    public boolean isExclude(int pos){
        if (exPos != null) {
            if (exPos.contains(pos))
                return true;
        }
        return false;
    }
    
    public boolean bufferEquals(byte[] buf1, byte[] buf2) {
        return bufferEquals(buf1, buf2, this);
    }
    
    public static boolean bufferEquals(byte[] buf1, byte[] buf2, BurnStamp st) {
        int size = st.getSize();
        // If either buffer is shorter than size the result is false at once; bytes past size are
        // never looked at.
        boolean ret = buf1.length >= size && buf2.length >= size;
        if (ret) {
            for (int i = 0; i < size; i++) {
                // A difference counts only if its index is included and not excluded. For example,
                // with size 4 and exclude(1, 2), buffers that differ only at index 2 compare
                // equal, while a difference at index 3 gives false.
                if (buf1[i] != buf2[i] && st.isInclude(i) && !st.isExclude(i)) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }
    
}
