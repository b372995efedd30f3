attribute vec4 aPosition;
attribute vec4 aTexCoords;
attribute float aBoneIndexList;
attribute float aBoneWeightList;
uniform mat4 uMVP;
uniform mat4 uMatrixImage;
uniform mat4 uBoneList[16];
varying vec2 vTexCoord;

void main() {
    mat4 bone = uBoneList[int(aBoneIndexList)];
    vec4 position = mix(aPosition, bone * aPosition, aBoneWeightList);
    gl_Position = uMVP * position;
    vTexCoord = (uMatrixImage * aTexCoords).xy;
}
