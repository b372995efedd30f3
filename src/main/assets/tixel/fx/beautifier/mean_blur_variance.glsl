precision mediump float;
uniform sampler2D sImage;
uniform sampler2D sMean;
uniform vec2 uTexelStep;
varying vec2 vTexCoord;

// Box-blurred squared difference from the mean: the local variance.
void main() {
    vec3 mean = texture2D(sMean, vTexCoord).rgb;
    vec3 sum = vec3(0.0);
    for (int i = -2; i <= 2; i++) {
        vec3 d = texture2D(sImage, vTexCoord + float(i) * uTexelStep).rgb - mean;
        sum += d * d;
    }
    gl_FragColor = vec4(sum / 5.0, 1.0);
}
