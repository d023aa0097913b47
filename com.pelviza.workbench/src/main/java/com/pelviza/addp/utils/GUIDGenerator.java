package com.pelviza.addp.utils;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class GUIDGenerator {
	private static List<Integer> used;
	private static Random rand;
	private static int i;
	
	private static final boolean moreSecure = true;
	
	static {
		used = new LinkedList<Integer>();
		rand = new Random();
		
		if (moreSecure) {
			i = Math.abs(rand.nextInt());
		}
	}
	
	public static int generateGuid() {
		int r = -1;
		r = Math.abs(rand.nextInt());
		int sanity = 0;
		do {
			// This is where this mechanism is weak. Slowly over time, this
			// value will grow. If it makes it's way through it's 4 bytes,
			// it will be a major problem.
			if (used.contains(new Integer(r))) {
				r++;
				
				// Wrap around instead of overflowing.
				if (r == Integer.MAX_VALUE) {
					r = 0;
				}
			} else {
				break;
			}
			
			sanity++;
			if (sanity > Integer.MAX_VALUE - 1) {
				return -1;
			}
		} while (true);
		
		used.add(r);
		return r;
	}
	
	public void releaseGuid(int i) {
		used.remove(new Integer(i));
	}
	
	public static void main(String args[]) {
		
		for (int i=1 ;  ; i++) {
			System.out.print( GUIDGenerator.generateGuid() + " ");
			
			i = i % 10;
			if (i == 0) {
				System.out.println();
			}
		}
	}
}
