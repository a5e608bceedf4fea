package app.scene4;

public abstract class PlainScreen extends ViewNode {
    protected PlainScreen() {
        // Builds with no home scene, id 0, layer 0 and no scene arguments.
        super(null, 0, 0, null);
    }
}
