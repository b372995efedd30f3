// Stand-in for the API gateway SDK's MtopCallback: the listener kinds of an asynchronous call.
package mtopsdk.mtop.common;

public interface MtopCallback {
    interface MtopFinishListener extends MtopListener {
        void onFinished(MtopFinishEvent event, Object context);
    }
}
