/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * the constants the project names; file and codec types are four-character codes.
 */
package quicktime.std;

public interface StdQTConstants
{	int kQTFileTypePicture = 0x50494354; // 'PICT'
	int kQTFileTypeBMP = 0x424d5066; // 'BMPf'
	int kQTFileTypePhotoShop = 0x38425053; // '8BPS'
	int kQTFileTypeMovie = 0x4d6f6f56; // 'MooV'
	int kQTFileTypeAVI = 0x56665720; // 'VfW '
	int kQTFileTypeDVC = 0x64766321; // 'dvc!'
	int kMoviePlayer = 0x54564f44; // 'TVOD'
	int kAnimationCodecType = 0x726c6520; // 'rle '
	int createMovieFileDeleteCurFile = 1 << 31;
	int createMovieFileDontCreateResFile = 1 << 28;
	int movieInDataForkResID = -1;
	int codecLosslessQuality = 0x400;
	int codecFlagUpdatePrevious = 1;
	int mediaSampleNotSync = 1;
}
