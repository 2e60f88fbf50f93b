// Stand-in for AndServer's read-only Mapping (com.yanzhenjie.andserver.mapping.UnmodifiableMapping), which the
// adapters use and AndServer 2.0.5, the served release, does not hold: a Mapping whose parts can no longer change.
package com.yanzhenjie.andserver.mapping;

public class UnmodifiableMapping extends Mapping {

    private final Mapping mMapping;

    public UnmodifiableMapping(Mapping source) {
        this.mMapping = source;
    }

    @Override
    public Path getPath() {
        return mMapping.getPath();
    }

    @Override
    public Method getMethod() {
        return mMapping.getMethod();
    }

    @Override
    public Pair getParam() {
        return mMapping.getParam();
    }

    @Override
    public Pair getHeader() {
        return mMapping.getHeader();
    }

    @Override
    public Mime getConsume() {
        return mMapping.getConsume();
    }

    @Override
    public Mime getProduce() {
        return mMapping.getProduce();
    }

    @Override
    public void setPath(Path path) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setMethod(Method method) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setParam(Pair param) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setHeader(Pair header) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setConsume(Mime consume) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setProduce(Mime produce) {
        throw new UnsupportedOperationException();
    }
}
