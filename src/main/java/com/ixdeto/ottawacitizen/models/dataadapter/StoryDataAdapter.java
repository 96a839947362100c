/*
 * Builds StoryData objects from reader events, using stacks so that stories, images and videos can
 * nest. An Image or Video opened while a story is open is created, pushed and added to the
 * innermost story. String properties are routed by the name on top of the inherited name stack to
 * that story, image or video. When a Story closes, only the outermost one, found when it is the
 * last on the stack, is passed to the callback; an inner story is popped and dropped, since it is
 * never added to its parent.
 */
package com.ixdeto.ottawacitizen.models.dataadapter;

import com.ixdeto.ottawacitizen.models.PhotoData;
import com.ixdeto.ottawacitizen.models.StoryData;
import com.ixdeto.ottawacitizen.models.VideoData;
import com.welvotec.library.logging.Log;

import java.util.Stack;

public class StoryDataAdapter extends ModelDataAdapter<StoryData> {

    private final transient Stack<StoryData> _stories = new Stack<StoryData>();
    private final transient Stack<PhotoData> _images = new Stack<PhotoData>();
    private final transient Stack<VideoData> _videos = new Stack<VideoData>();

    @Override
    public void onBeginObject(final String name) {

        if ("Story".equals(name)) {
            _stories.push(new StoryData());
        } else if ("Image".equals(name) && !_stories.isEmpty()) {
            PhotoData image = new PhotoData();
            _images.push(image);
            _stories.peek().getPhotos().add(image);
        } else if ("Video".equals(name) && !_stories.isEmpty()) {
            VideoData video = new VideoData();
            _videos.push(video);
            _stories.peek().getVideos().add(video);
        }

        _nameStack.push(name);
    }

    @Override
    public void onProperty(final String name, final String value) {
        super.onProperty(name, value);

        if ("Story".equals(_nameStack.peek())) {
            setStoryProperty(name, value);
        } else if ("Image".equals(_nameStack.peek())) {
            setStoryImageProperty(name, value);
        } else if ("Video".equals(_nameStack.peek())) {
            setStoryVideoProperty(name, value);
        }
    }

    @Override
    public void onProperty(final String name, final boolean value) {
        super.onProperty(name, value);

        // Applied to the innermost story whatever object is currently open, so at least one story
        // must be open.
        if ("AllowComments".equals(name)) {
            _stories.peek().setAllowComments(value);
        }

    }

    private void setStoryImageProperty(final String name, final String value) {

        // Covers an Image opened with no story, for which nothing was pushed on the image stack.
        if (_stories.isEmpty()) return;

        if ("URL".equals(name)) {
            _images.peek().setUrl(value);
        } else if ("Credit".equals(name)) {
            _images.peek().setCredit(value);
        } else if ("Caption".equals(name)) {
            _images.peek().setCaption(value);
        } else if ("Distributor".equals(name)) {
            _images.peek().setDistributor(value);
        }
    }

    private void setStoryVideoProperty(String name, String value) {

        if (_stories.isEmpty()) return;

        if ("URL".equals(name)) {
            _videos.peek().setUrl(value);
        } else if ("OoyalaId".equals(name)) {
            _videos.peek().setReferenceId(value);
        } else if ("Caption".equals(name)) {
            _videos.peek().setCaption(value);
        } else if ("Thumbnail".equals(name)) {
            _videos.peek().setThumbnailUrl(value);
        }
    }

    private void setStoryProperty(final String name, final String value) {
        if ("Abstract".equals(name)) {
            _stories.peek().setAbstract(value);
        } else if ("Body".equals(name)) {
            _stories.peek().setBody(value);
        } else if ("ID".equals(name)) {
            _stories.peek().setId(value);
        } else if ("Title".equals(name)) {
            _stories.peek().setTitle(value);
        } else if ("Byline".equals(name)) {
            _stories.peek().setByline(value);
        } else if ("URL".equals(name)) {
            _stories.peek().setStoryURL(value);
        } else if ("Version".equals(name)) {
            _stories.peek().setTimeStamp(value);
        } else if ("BaseURL".equals(name)) {
            _stories.peek().setBaseURL(value);
        }
    }


    @Override
    public void onEndObject(final String name) {

        if ("Story".equals(name)) {

            // The stack stays balanced only if each Story end matches a Story begin; an extra end
            // is logged and otherwise ignored.
            if (_stories.isEmpty()) {
                Log.e("tried to pop a story off an empty stack. something is wrong.");
            } else if (_stories.size() == 1) {
                // For Story A containing Story B, closing B leaves a size of 2 and drops B, while
                // closing A finds a size of 1 and delivers A.
                _callback.onComplete(_stories.pop());
            } else {
                _stories.pop();
            }
        } else if ("Image".equals(name)) {
            if (!_images.empty()) {
                _images.pop();
            }
        } else if ("Video".equals(name)) {
            if (!_videos.empty()) {
                _videos.pop();
            }
        }

        _nameStack.pop();
    }
}
