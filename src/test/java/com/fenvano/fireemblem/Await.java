package com.fenvano.fireemblem;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds that other threads bring about (10 s at most). */
public class Await {

	public static void until(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 20 ms make the 10 s limit; the condition is checked before each round.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Fails the test when the time ran out.
		assertTrue(condition.getAsBoolean());
	}
}
