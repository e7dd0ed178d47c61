// Stand-in for com.jph.takephoto.model.TResult of TakePhoto 4.x (JitPack only): the outcome of one pick.
package com.jph.takephoto.model;

public class TResult {
    private final TImage image;

    private TResult(TImage image) {
        this.image = image;
    }

    public static TResult of(TImage image) {
        return new TResult(image);
    }

    public TImage getImage() {
        return image;
    }
}
