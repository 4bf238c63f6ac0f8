/*
 * Serializable record of one answer's state. It keeps the current and earlier selections as string
 * lists, flags for showing analysis and for correctness, and a submit state that starts at
 * ConstantUtils.unSubmit.
 */
package com.veldelin.simpleness.entity;

import com.veldelin.simpleness.utils.ConstantUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class Answer implements Serializable {
    public ArrayList<String> answer = new ArrayList<String>();
    public boolean isShowAnalysis = false;
    public boolean isRight = false;
    public int submitState = ConstantUtils.unSubmit;
    public ArrayList<String> oldAnswer = new ArrayList<String>();

    /**
     * Both lists are printed through Arrays.toString on toArray, so a null answer or oldAnswer
     * list throws NullPointerException here.
     */
    @Override
    public String toString() {
        return "Answer{" +
                "answer='" + Arrays.toString(answer.toArray()) + '\'' +
                ", isShowAnalysis=" + isShowAnalysis +
                ", isRight=" + isRight +
                ", submitState=" + submitState +
                ", oldAnswer='" + Arrays.toString(oldAnswer.toArray()) + '\'' +
                '}';
    }
}
