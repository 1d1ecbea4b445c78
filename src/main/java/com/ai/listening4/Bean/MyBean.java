/*
 * Plain holder with two public, mutable int fields: an item number and a position.
 */
package com.ai.listening4.Bean;

public class MyBean {
    public int itemnumber;
    public int position;
}
