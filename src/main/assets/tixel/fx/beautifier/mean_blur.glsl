precision mediump float;
uniform sampler2D sImage;
uniform vec2 uTexelStep;
varying vec2 vTexCoord;

// 5-tap box blur along uTexelStep.
void main() {
    vec4 sum = texture2D(sImage, vTexCoord);
    sum += texture2D(sImage, vTexCoord - uTexelStep);
    sum += texture2D(sImage, vTexCoord + uTexelStep);
    sum += texture2D(sImage, vTexCoord - 2.0 * uTexelStep);
    sum += texture2D(sImage, vTexCoord + 2.0 * uTexelStep);
    gl_FragColor = sum / 5.0;
}
