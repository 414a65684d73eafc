/*
 * A fixed-size FIFO ring buffer that keeps the newest capacity elements; a push on a full buffer
 * evicts and returns the oldest. The array has one spare slot, so tail == head means empty and
 * tail one slot behind head means full.
 */
package com.zalratec.utils;

import java.util.ArrayList;
import java.util.List;

public class CircularArray<T> {
    int tail = 0;
    int head = 0;
    Object elements[] = null;
    int capacity = 0;

    /**
     * A capacity below 1 throws Error; the array gets capacity+1 slots.
     */
    public CircularArray(int capacity)  {
        if(capacity < 1) {
            throw new Error("can't construct a circlearray less than 1 elements");
        }
        this.elements = new Object[capacity + 1];
        this.capacity = capacity + 1;
        this.head = 0;
        this.tail = 0;
    }

    private void advanceTail() {
        tail = (tail + 1) % capacity;
    }

    /**
     * Index of the slot just before tail, wrapping from 0 to the last slot.
     */
    private int lastWriteIndex() {
        if(tail == 0) {
            return capacity - 1;
        } else {
            return tail - 1;
        }
    }

    private void advanceHead() {
        head = (head + 1) % capacity;
    }

    public boolean isEmpty() {
        return (tail == head);
    }

    public boolean isFull() {
        return ((tail + 1) % capacity ==  head);
    }

    public Object pop() {
        Object ret = null;
        if(!isEmpty()) {
            ret = elements[head];
            elements[head] = null;
            advanceHead();
        }
        return ret;
    }

    /**
     * Returns the evicted element, or null if nothing was evicted. For example, with capacity 2,
     * pushing a, b and then c evicts and returns a, leaving b and c.
     */
    public Object push(T element) {
        Object ret = null;
        if(isFull()) {
            ret = pop();
        }
        advanceTail();
        elements[lastWriteIndex()] = element;

        return ret;
    }

    /**
     * Wraps when tail is behind head. For example, head 2, tail 0 and 3 slots give 0-2+3 = 1.
     */
    public int size() {
        if(tail >= head) return tail - head;
        else return tail - head + capacity;
    }

    /**
     * Lists the elements oldest first, reading from head.
     */
    public List<T> toList() {
        ArrayList<T> ret = null;
        if(elements == null || elements.length == 0) {
            ret = null;
        } else {
            int s = size();
            ret = new ArrayList<T>(s);
            for (int i = 0; i < s; i++) {
                ret.add((T) elements[(head + i) % capacity]);
            }
        }
        return ret;
    }
}
