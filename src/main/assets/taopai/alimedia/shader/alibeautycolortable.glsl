precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float uniAlpha;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 white = texture2D(inputImageTexture2, textureCoordinate).rgb;
    // screen blend of the color with itself, scaled by the white table
    vec3 lightened = 1.0 - (1.0 - color.rgb) * (1.0 - color.rgb * white);
    gl_FragColor = vec4(mix(color.rgb, lightened, uniAlpha), color.a);
}
