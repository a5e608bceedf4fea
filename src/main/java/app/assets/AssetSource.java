package app.assets;

// SKELETON: to be written by its owner (see /tmp/tools/registry.tsv)
public class AssetSource {
}
