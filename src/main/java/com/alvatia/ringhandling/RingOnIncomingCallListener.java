/*
 * Callbacks for call start and end, plus two success notifications.
 */
package com.alvatia.ringhandling;

public interface RingOnIncomingCallListener
{
	public void callEnded();
	public void callStart();
	
	public void successfullyFindMsgContent();
	public void successfullyFindNumber();
	
	
}
