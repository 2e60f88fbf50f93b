// Stand-in for AndServer's read-only Mime (com.yanzhenjie.andserver.mapping.UnmodifiableMime), which the adapters use
// and AndServer 2.0.5, the served release, does not hold: the rules of a Mime that can no longer change.
package com.yanzhenjie.andserver.mapping;

import java.util.Collections;
import java.util.List;

public class UnmodifiableMime extends Mime {

    private final Mime mMime;

    public UnmodifiableMime(Mime source) {
        this.mMime = source;
    }

    @Override
    public List<Mime.Rule> getRuleList() {
        return Collections.unmodifiableList(mMime.getRuleList());
    }

    @Override
    public void addRule(String rule) {
        throw new UnsupportedOperationException("The rules cannot be changed.");
    }
}
