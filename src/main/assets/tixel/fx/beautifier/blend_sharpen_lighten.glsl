precision mediump float;
uniform sampler2D sImage;
uniform sampler2D sMean;
uniform sampler2D sVariance;
uniform sampler2D sWhite;
uniform float uSmooth;
uniform float uWhiten;
varying vec2 vTexCoord;

// Edge-preserving smoothing: pull towards the local mean where variance is low, then lighten.
void main() {
    vec3 color = texture2D(sImage, vTexCoord).rgb;
    vec3 mean = texture2D(sMean, vTexCoord).rgb;
    vec3 variance = texture2D(sVariance, vTexCoord).rgb;
    vec3 k = variance / (variance + 0.01);
    vec3 smoothed = mix(mean + k * (color - mean), color, 1.0 - uSmooth);
    vec3 white = texture2D(sWhite, vTexCoord).rgb;
    gl_FragColor = vec4(mix(smoothed, max(smoothed, white * smoothed + uWhiten * (1.0 - smoothed)), uWhiten), 1.0);
}
