package sedi.tinytinarytormatter;

/**
 * An array read by TinyFormatter whose element type was not known at that point: its items,
 * still undecoded. TinyFormatter.Deserialize(BinaryArray, Class) builds the typed array.
 */
public final class BinaryArray {
    final Object[] Items;

    BinaryArray(Object[] items) {
        Items = items;
    }
}
