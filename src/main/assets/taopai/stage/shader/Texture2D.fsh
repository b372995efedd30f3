precision mediump float;
uniform sampler2D sImage;
varying vec2 vTexCoord;

void main() {
    gl_FragColor = texture2D(sImage, vTexCoord);
}
