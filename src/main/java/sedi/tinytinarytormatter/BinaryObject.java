package sedi.tinytinarytormatter;

import java.util.LinkedHashMap;

/**
 * An object read by TinyFormatter whose class was not known at that point (it sat in a field of
 * type Object): its field values by name, still undecoded. TinyFormatter.Deserialize(BinaryObject,
 * Class) turns it into an instance once the caller knows the class.
 */
public final class BinaryObject {
    final LinkedHashMap<String, Object> Fields = new LinkedHashMap<String, Object>();
}
