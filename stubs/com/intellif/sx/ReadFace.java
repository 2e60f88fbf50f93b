// Stand-in for the Intellif ReadFace engine handle (com.intellif.sx, not served by any registry):
// the type that mipsFaceCrop keeps; no member of it is called.
package com.intellif.sx;

public class ReadFace {
}
