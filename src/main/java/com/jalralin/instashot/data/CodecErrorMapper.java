/*
 * Maps an integer result code to a fixed name through one switch. getDescription always returns
 * text, while getErrorInfo returns a report category only for codes that have a name.
 */
package com.jalralin.instashot.data;

/**
 * Names of the hardware save path's result codes (5120 and up), for logs and analytics.
 */
public final class CodecErrorMapper {
    /**
     * The category and action of one analytics event; the code itself is not part of it.
     */
    public static final class ErrorInfo {
        public final String category;
        public final String action;

        ErrorInfo(String category, String action) {
            this.category = category;
            this.action = action;
        }
    }

    /**
     * Codes with no name here give null, so they are not reported.
     */
    public static ErrorInfo getErrorInfo(int code) {
        if (getName(code) == null) {
            return null;
        }
        // Every named code, 0 included, gets the same category and action pair.
        return new ErrorInfo("VideoSaveHW", "SaveError");
    }

    public static String getDescription(int code) {
        String name = getName(code);
        // An unnamed code still gets a readable label; 1234 gives "Unknown_1234".
        return name != null ? name : "Unknown_" + code;
    }

    private static String getName(int code) {
        // The codes fall in blocks starting at multiples of 256: 5120, 5376, 5632, 5888 (which
        // holds 5890) and 6144. Codes within a block need not be consecutive.
        switch (code) {
            case 0:
                // Zero has a name even though it lies below the 5120 range.
                return "Success";
            case 5120:
                return "ForceReleased";
            case 5122:
                return "EncodeTestFailed";
            case 5123:
                return "HwSaveInterrupted";
            case 5168:
                return "DecodeFrameException";
            case 5169:
                return "EncodeFrameException";
            case 5170:
                return "EncodeLoopException";
            case 5171:
                return "VideoUpdateFailed";
            case 5376:
                return "HwDecodeApiBelow16";
            case 5377:
                return "HwApiBelow18";
            case 5378:
                return "HwApiBelow21";
            case 5379:
                return "HwUnsupportedVideoWidth";
            case 5380:
                return "NoMediaFormat";
            case 5381:
                return "NoDecoderInfo";
            case 5382:
                return "DecoderQueryException";
            case 5383:
                return "DecodeTimeout";
            case 5384:
                return "NoClipProperty";
            case 5385:
                return "EngineInitFailed";
            case 5386:
                return "SaveException";
            case 5387:
                return "SeekException";
            case 5388:
                return "HwCheckException";
            case 5389:
                return "HwEncodeNotVerified";
            case 5632:
                return "EncoderStartFailed";
            case 5633:
                return "NoVideoTrack";
            case 5634:
                return "DecoderStartFailed";
            case 5643:
                return "MuxException";
            case 5644:
                return "MuxFailedRepeatedly";
            case 5645:
                return "MuxerStartFailed";
            case 5646:
                return "MuxWriteFailed";
            case 5647:
                return "MuxerStopFailed";
            case 5890:
                return "InvalidParam";
            case 6144:
                return "NoEngine";
            default:
                // Null here is what makes getErrorInfo skip the code and getDescription use its
                // fallback label.
                return null;
        }
    }
}
