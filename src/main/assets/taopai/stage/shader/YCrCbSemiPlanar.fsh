precision mediump float;
uniform sampler2D sImageY;
uniform sampler2D sImageCrCb;
varying vec2 vTexCoordY;
varying vec2 vTexCoordChroma;

// Interleaved Cr, Cb (NV21) in a luminance-alpha texture; BT.601 video range.
void main() {
    float y = 1.164 * (texture2D(sImageY, vTexCoordY).r - 0.0625);
    vec4 c = texture2D(sImageCrCb, vTexCoordChroma);
    float cr = c.r - 0.5;
    float cb = c.a - 0.5;
    gl_FragColor = vec4(y + 1.596 * cr, y - 0.813 * cr - 0.391 * cb, y + 2.018 * cb, 1.0);
}
