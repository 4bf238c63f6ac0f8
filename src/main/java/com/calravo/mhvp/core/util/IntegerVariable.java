/*
 * Holds one int that callers can read and replace in place, so one object can carry a changing
 * value.
 */
package com.calravo.mhvp.core.util;

/**
 * 可变Integer
 */
public final class IntegerVariable {
    private int mValue;

    public IntegerVariable(int i) {
        this.mValue = i;
    }

    public IntegerVariable(){
    }

    public final int getValue() {
        return mValue;
    }

    public final void setValue(int value) {
        this.mValue = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if(o instanceof IntegerVariable) {
            return mValue == ((IntegerVariable)o).getValue();
        } else if(o instanceof Integer) {
            return mValue == (Integer)o;
        }

        return super.equals(o);
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
