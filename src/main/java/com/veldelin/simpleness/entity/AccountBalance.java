/*
 * Holds two double balance figures and a success flag, with no logic.
 */
package com.veldelin.simpleness.entity;

public class AccountBalance{

    public double balance;
    public boolean success;
    public double orgBalance;

}
