// Stand-in for AndServer's read-only Path (com.yanzhenjie.andserver.mapping.UnmodifiablePath), which the adapters use
// and AndServer 2.0.5, the served release, does not hold: the rules of a Path that can no longer change.
package com.yanzhenjie.andserver.mapping;

import java.util.Collections;
import java.util.List;

public class UnmodifiablePath extends Path {

    private final Path mPath;

    public UnmodifiablePath(Path source) {
        this.mPath = source;
    }

    @Override
    public List<Path.Rule> getRuleList() {
        return Collections.unmodifiableList(mPath.getRuleList());
    }

    @Override
    public void addRule(String rule) {
        throw new UnsupportedOperationException("The rules cannot be changed.");
    }
}
