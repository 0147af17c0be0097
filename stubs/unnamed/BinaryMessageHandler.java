// Stand-in for Flutter's BinaryMessenger.BinaryMessageHandler: takes one encoded message from Dart.
package unnamed;

import java.nio.ByteBuffer;

public interface BinaryMessageHandler {
    void onMessage(ByteBuffer message, BinaryReply reply);
}
