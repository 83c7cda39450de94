package com.fentetra.intf;

/**
 * Generic Transfer interface representing both send and receive transfer objects.
 * 
 * Some additional logic is needed when creating transfer activities (such as specifying the
 * associated activity), but this logic is handled by the SIMPROC model construction methods.
 */
public interface Transfer extends Activity {
	
	/**
	 * Sets the transfer type of this Transfer activity.
	 * @param type
	 */
	public void setTransferProperties(TransferType type);
	
	/**
	 * SIMPROCModel.connectTransferActivities takes one sending and one receiving Transfer,
	 * matching these two values.
	 */
	public enum TransferType {
		LOCAL_SEND,
		LOCAL_RECEIVE
	};
}
