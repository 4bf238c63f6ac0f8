/*
 * A Paint that also carries a long src tag, which WhiteBoardView uses to track which pen is
 * applied; the copy constructor leaves src at 0.
 */
package com.veldelin.live;

import android.graphics.Paint;

import java.io.Serializable;

public class SerializablePaint extends Paint implements Serializable{

	private long src;

    SerializablePaint(int flag , long src){
        super(flag);
        this.src = src;
    }

    SerializablePaint(SerializablePaint paint){
        super(paint);

    }

    public long getSrc() {
        return src;
    }

    public void setSrc(long src) {
        this.src = src;
    }
}
