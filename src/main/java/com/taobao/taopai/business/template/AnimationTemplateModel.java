/*
 * Wraps one drawing template whose named parameters are filled in to produce a Drawing2D. The
 * constructor turns the element's parameter maps into an ordered AnimationParameter array, and
 * every other method addresses parameters by their index in that array. A caller can render at
 * once from a key-to-value map through render. Alternatively, it can store the resolved values on
 * an AnimationTrack with createTrack and later render from those stored values with
 * appendRendered.
 */
package com.taobao.taopai.business.template;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.taopai.business.template.animation.AnimationParameter;
import com.taobao.tixel.content.drawing.DrawingDocumentElement;
import com.taobao.tixel.content.drawing.VariableSubstitutor;
import com.taobao.tixel.dom.Document;
import com.taobao.tixel.dom.graphics.Drawing2D;
import com.taobao.tixel.dom.nle.AnimationTrack;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnimationTemplateModel {

  /**
   * Shared zero-length array that callers can return instead of allocating an empty one.
   */
  public static final AnimationTemplateModel[] EMPTY_ARRAY = new AnimationTemplateModel[0];

  /**
   * Fixed at construction; its order sets the argument index used by buildArguments, createTrack,
   * appendRendered and VariableSubstitutor.
   */
  @NonNull
  private final AnimationParameter[] parameters;

  private final DrawingDocumentElement documentElement;

  private final String id;

  public AnimationTemplateModel(
      @NonNull String id,
      @NonNull DrawingDocumentElement documentElement
  ) {
    this.id = id;
    this.documentElement = documentElement;

    this.parameters = createParameters(
        documentElement.paramsName,
        documentElement.paramsTypes,
        documentElement.defaultParams
    );
  }

  /**
   * Array order follows the insertion order of paramsName. A key with no entry in paramsTypes
   * falls back to String, and a key with no default passes null to parseValue. A null paramsName
   * yields an empty array.
   */
  private static AnimationParameter[] createParameters(
      LinkedHashMap<String, String> paramsName,
      LinkedHashMap<String, AnimationParameter.Type> paramsTypes,
      LinkedHashMap<String, String> defaultParams
  ) {
    if (null != paramsName) {
      AnimationParameter[] parameters = new AnimationParameter[paramsName.size()];
      int i = 0;
      for (Map.Entry<String, String> entry : paramsName.entrySet()) {
        String key = entry.getKey();
        String name = entry.getValue();

        AnimationParameter.Type type = null;
        if (null != paramsTypes) {
          type = paramsTypes.get(key);
        }
        if (null == type) {
          type = AnimationParameter.Type.String;
        }

        String defaultValue = null;
        if (null != defaultParams) {
          defaultValue = defaultParams.get(key);
        }

        parameters[i] = new AnimationParameter(
            key,
            type,
            type.parseValue(defaultValue),
            name
        );
        i++;
      }
      return parameters;
    } else {
      return new AnimationParameter[0];
    }
  }

  /**
   * Builds one argument per declared parameter, in declaration order, so arguments[i] lines up
   * with parameters[i] for the substitutor. Keys in the map that match no parameter are ignored.
   */
  private Object[] buildArguments(@Nullable Map<String, Object> parameters) {
    Object[] arguments = new Object[this.parameters.length];

    for (int i = 0; i < this.parameters.length; ++i) {
      AnimationParameter parameter = this.parameters[i];

      // a supplied value takes precedence over the parameter's default
      Object value = null;
      if (null != parameters) {
        value = parameters.get(parameter.key);
      }

      if (null == value) {
        value = parameter.defaultValue;
      }

      // The value goes through parseValue again, so raw map values and stored defaults reach the
      // substitutor in the form that parameter's type produces.
      arguments[i] = parameter.type.parseValue(value);
    }

    return arguments;
  }

  @Nullable
  public AnimationParameter getParameter(int i) {
    // Any index at or past the parameter count yields null instead of an array error.
    if (parameters.length <= i) {
      return null;
    }

    return parameters[i];
  }

  public Drawing2D render(Document context, Map<String, Object> parameters) {
    Object[] arguments = buildArguments(parameters);
    return renderWithArguments(context, arguments);
  }

  /**
   * Arguments must be index-aligned with the parameter array; the substitutor pairs them position
   * by position.
   */
  public Drawing2D renderWithArguments(Document context, Object[] arguments) {
    VariableSubstitutor substitutor = new VariableSubstitutor(this.parameters, arguments);
    return substitutor.substitute(context, documentElement);
  }

  /**
   * Resolves values exactly as buildArguments does, but stores them on a new track together with
   * the template id and parameter count, so appendRendered can render later without the original
   * map.
   */
  public AnimationTrack createTrack(@NonNull Document context, @Nullable Map<String, Object> parameters) {
    AnimationTrack animationTrack = context.createNode(AnimationTrack.class);
    animationTrack.setSourceUri(this.id);

    animationTrack.setParameterCount(this.parameters.length);

    for (int i = 0; i < this.parameters.length; ++i) {
      AnimationParameter parameter = this.parameters[i];
      // a supplied value takes precedence over the parameter's default
      Object value = null;
      if (null != parameters) {
        value = parameters.get(parameter.key);
      }

      if (null == value) {
        value = parameter.defaultValue;
      }

      value = parameter.type.parseValue(value);

      animationTrack.setParameter(i, value);
    }

    return animationTrack;
  }

  /**
   * Reads parameters 0 to count-1 back from the track, so the track must hold at least this many
   * values, as createTrack sets up; the rendered drawing is then attached as the track's child.
   */
  public void appendRendered(Document context, AnimationTrack animationTrack) {
    Object[] arguments = new Object[this.parameters.length];

    for (int i = 0; i < this.parameters.length; ++i) {
      Object value = animationTrack.getParameter(i);

      arguments[i] = value;
    }

    Drawing2D renderedNode = renderWithArguments(context, arguments);
    animationTrack.appendChild(renderedNode);
  }

  public int getParameterCount() {
    return parameters.length;
  }

}
