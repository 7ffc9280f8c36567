/*
 * Empty entry point; main takes its arguments and does nothing.
 */
package com.prisazo.abl.collections;

public class Main {

	public static void main(String[] args) {
	}

}
