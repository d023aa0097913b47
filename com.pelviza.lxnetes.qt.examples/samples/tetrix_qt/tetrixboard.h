#ifndef TETRIXBOARD_H
#define TETRIXBOARD_H

#include <QBasicTimer>
#include <QWidget>

/*
 * The Tetrix game: pieces of four blocks fall into a well of 10 x 20 cells; full rows are
 * removed and scored. Left/Right move, Up rotates, Down moves one row, Space drops,
 * N starts a new game.
 */
class TetrixBoard : public QWidget
{
	Q_OBJECT

public:
	TetrixBoard(QWidget *parent = 0);
	QSize sizeHint() const;

protected:
	void paintEvent(QPaintEvent *event);
	void keyPressEvent(QKeyEvent *event);
	void timerEvent(QTimerEvent *event);

private:
	enum { Width = 10, Height = 20, Cell = 24 };

	void newGame();
	void newPiece();
	bool fits(const int cells[4][2], int x, int y) const;
	void land();
	void updateTitle();

	int well[Height][Width];
	int piece[4][2];
	int shape;
	int pieceX;
	int pieceY;
	int score;
	bool over;
	QBasicTimer timer;
};

#endif
