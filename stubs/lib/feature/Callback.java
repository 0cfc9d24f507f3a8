// Stand-in for UpdateAppUtils' feature.Callback.
package feature;

public interface Callback {
    void callback(int position);
}
