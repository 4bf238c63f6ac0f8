/*
 * A Path marked Serializable, built empty or as a copy of another path.
 */
package com.veldelin.live;

import android.graphics.Path;

import java.io.Serializable;

public class SerializablePath extends Path implements Serializable {

    SerializablePath(){}

    SerializablePath(SerializablePath path){
        super(path);
    }
}
