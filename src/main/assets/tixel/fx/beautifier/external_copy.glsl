#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sImage;
varying vec2 vTexCoord;

void main() {
    gl_FragColor = texture2D(sImage, vTexCoord);
}
