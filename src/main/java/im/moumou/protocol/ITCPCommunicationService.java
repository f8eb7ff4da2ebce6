/*
 * Operations a TCP messaging service exposes: keep-alive, login, sending text, photo or voice
 * messages to a target, and receipt and read acknowledgements.
 */
package im.moumou.protocol;

public interface ITCPCommunicationService {
	void sendKeepAlive();
	
	void sendLogin();
	
	String sendTextMessage(int targetID, String message);
	
	String sendPhotoMessage(int targetID, byte[] result);
	
	String sendVoiceMessage(int targetID, byte[] result);

	void sendMessageReceive(int targetID, String message_id);
	
	void sendMessageRead(int targetID, String message_id);
}
