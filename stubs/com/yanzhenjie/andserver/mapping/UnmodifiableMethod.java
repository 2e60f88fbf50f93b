// Stand-in for AndServer's read-only Method (com.yanzhenjie.andserver.mapping.UnmodifiableMethod), which the adapters use
// and AndServer 2.0.5, the served release, does not hold: the rules of a Method that can no longer change.
package com.yanzhenjie.andserver.mapping;

import com.yanzhenjie.andserver.http.HttpMethod;

import java.util.Collections;
import java.util.List;

public class UnmodifiableMethod extends Method {

    private final Method mMethod;

    public UnmodifiableMethod(Method source) {
        this.mMethod = source;
    }

    @Override
    public List<HttpMethod> getRuleList() {
        return Collections.unmodifiableList(mMethod.getRuleList());
    }

    @Override
    public void addRule(String rule) {
        throw new UnsupportedOperationException("The rules cannot be changed.");
    }
}
