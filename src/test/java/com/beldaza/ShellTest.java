package com.beldaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShellTest extends AppTestBase {
	@Test
	public void startInitsTheSdkThroughMainApplication() {
		assertEquals("init success", results(1).get(0));
		assertTrue(logged("DCTrackingAgent", "init appId=DE1001 channelId=elnera"));
	}
}
