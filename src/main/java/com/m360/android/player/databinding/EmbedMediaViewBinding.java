/*
 * Holds typed references to the four views of embed_media_view, each looked up once by id. inflate
 * adds the layout's children directly into parent, then binds on parent itself, so getRoot returns
 * that parent.
 */
package com.m360.android.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.m360.android.media.ui.mediapreview.view.MediaPreviewView;
import com.m360.android.player.R;

/**
 * View binding of layout/embed_media_view, written as the view binding generator writes it. The
 * layout's root is a merge tag, so it is inflated into its parent.
 */
public final class EmbedMediaViewBinding {
  private final View rootView;

  public final WebView webView;

  public final ProgressBar progressView;

  public final TextView embedMediaErrorView;

  public final MediaPreviewView mediaView;

  private EmbedMediaViewBinding(View rootView, WebView webView, ProgressBar progressView,
      TextView embedMediaErrorView, MediaPreviewView mediaView) {
    this.rootView = rootView;
    this.webView = webView;
    this.progressView = progressView;
    this.embedMediaErrorView = embedMediaErrorView;
    this.mediaView = mediaView;
  }

  public View getRoot() {
    return rootView;
  }

  public static EmbedMediaViewBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // A merge layout needs a parent to attach to, so a null parent is refused at once with an NPE
    // naming the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, which merge requires. Its return value is
    // parent, so it is not kept.
    inflater.inflate(R.layout.embed_media_view, parent);
    return bind(parent);
  }

  public static EmbedMediaViewBinding bind(View rootView) {
    // Views are searched under rootView, so bind works on any view that contains them, not only a
    // parent filled by inflate.
    return new EmbedMediaViewBinding(rootView, rootView.findViewById(R.id.webView),
        rootView.findViewById(R.id.progressView), rootView.findViewById(R.id.embedMediaErrorView),
        rootView.findViewById(R.id.mediaView));
  }
}
