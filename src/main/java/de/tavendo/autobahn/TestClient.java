/*
 * Opens a websocket connection to a gateway, sends a greeting once the connection is open, and
 * prints each incoming text message and the close code and reason to standard output. The
 * handler's callbacks carry control after connect returns.
 */
package de.tavendo.autobahn;

public class TestClient {
	public static void main(String args[]){
		final WebSocket mConnection = new WebSocketConnection();
		try {
			// The gateway's websocket address comes as the first argument.
			mConnection.connect(args[0], new WebSocketConnectionHandler() {
				@Override
				public void onOpen() {
					System.out.println("-----------------open");
					// Sending from onOpen rather than right after connect makes sure the greeting
					// goes out only once the socket is open.
					mConnection.sendTextMessage("hello, I am client2.");
				}

				@Override
				public void onTextMessage(String payload) {
					try {
						System.out.println("---------------onTextMessage");
						System.out.println(payload);
					} catch (Exception e) {
						System.out.println( e);
					}

				}

				@Override
				public void onClose(int code, String reason) {
					// Code and reason are joined with no separator, so code 1000 with reason "bye"
					// prints as onClose1000bye.
					System.out.println("---------------onClose"+code+reason);
				}

			});
		} catch (WebSocketException e) {
			e.printStackTrace();
		}
	}
}
