/*
 * Callbacks that report events, state updates with attributes and data, and a completed image with
 * its attributes.
 */
package telrovel;

import com.veldavan.toyger.base.doc.algorithm.Attr;
import com.veldavan.toyger.base.doc.algorithm.State;

import java.util.Map;

public interface OcrStateListener {

    boolean onEvent(int event, String eventMessage);

    boolean onStateUpdated(State state, Attr attr, Map<String, Object> data);

    boolean onComplete(byte[] image, Attr attr);
}
