attribute vec4 aPosition;
attribute vec4 aTexCoord;
uniform mat4 uMVP;
uniform mat4 uMatrixYImage;
uniform mat4 uMatrixChromaImage;
varying vec2 vTexCoordY;
varying vec2 vTexCoordChroma;

void main() {
    gl_Position = uMVP * aPosition;
    vTexCoordY = (uMatrixYImage * aTexCoord).xy;
    vTexCoordChroma = (uMatrixChromaImage * aTexCoord).xy;
}
