// Stand-in for SuperSLiM's grid section layout (com.tonicartos:superslim), not served. The app
// lays its sections out with a GridLayoutManager whose headers span the row, so these layout
// params are GridLayoutManager params that also carry the section data: the section layout id,
// the section's first position and how its header shows.
package com.tonicartos.superslim;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

public final class GridSLM {
    public static final int ID = 2;

    private GridSLM() {
    }

    public static class LayoutParams extends GridLayoutManager.LayoutParams {
        public static final int HEADER_INLINE = 0x01;

        public int headerDisplay = HEADER_INLINE;
        private int slm;
        private int firstPosition;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /** The given params as section params: the same object when they already are. */
        public static LayoutParams from(ViewGroup.LayoutParams source) {
            if (source instanceof LayoutParams) {
                return (LayoutParams) source;
            }
            return new LayoutParams(source == null
                    ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : source);
        }

        public void setSlm(int slm) {
            this.slm = slm;
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }
    }
}
