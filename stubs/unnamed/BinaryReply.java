// Stand-in for Flutter's BinaryMessenger.BinaryReply: the encoded answer to one message (null for none).
package unnamed;

import java.nio.ByteBuffer;

public interface BinaryReply {
    void reply(ByteBuffer reply);
}
